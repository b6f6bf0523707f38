#!/usr/bin/env bash
# Run by Maven in generate-sources (pom.xml): unpacks the AARs that Maven resolves but never puts
# on a class path, links the app's and the libraries' resources with Debian's aapt into R classes
# and a resource package, writes BuildConfig, and tells Robolectric where the package is.
# Arguments: framework-res.apk, then the login page address for BuildConfig.OBLATIA_AUTH_URL.
set -euo pipefail
framework=$1
auth_url=$2
target=target
gen=$target/generated-sources/r
work=$target/aar-unpacked
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$target/test-classes
  [ -e "$target/aar/main/$name.aar" ] && out=$target/classes
  dir=$work/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  # Only the main libraries' resources go into the package.
  if [ "$out" = "$target/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads neither aapt2's <id name=".."/> nor android:lStar (API 31, framework-res is 29).
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

# The dropped android:lStar attribute keeps its styleable name, aliased to the library's own lStar.
for r in $(grep -rl 'ColorStateListItem_lStar' "$gen"); do
  sed -i -E 's/(public static( final)? int ColorStateListItem_lStar *= *([0-9x]+);)/\1\n        public static final int ColorStateListItem_android_lStar = \3;/' "$r"
done

mkdir -p "$gen/com/oblatia/claire"
cat > "$gen/com/oblatia/claire/BuildConfig.java" <<JAVA
package com.oblatia.claire;

public final class BuildConfig {
    public static final String OBLATIA_AUTH_URL = "$auth_url";
}
JAVA

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.oblatia.claire
PROPS
