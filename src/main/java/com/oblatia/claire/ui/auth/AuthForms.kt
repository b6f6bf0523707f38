/*
 * Draws the sign-in, create-account, forgot-password and verify-email forms from one AuthUiState.
 * Every edit and tap goes back out through callbacks, so the state holder owns all values and
 * these functions keep none. Each form is an AuthGlassCard built from the private helpers below: a
 * title block, text fields, a message line and, except on the verification screen, a submit
 * button. Submit buttons need both submitEnabled and an authState other than Loading. The
 * verification screen's buttons wait only on Loading. A message takes the error colour only while
 * authState is an AuthState.Error.
 */
package com.oblatia.claire.ui.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.oblatia.claire.auth.AuthState
import com.oblatia.claire.auth.AuthUiState

@Composable
fun LoginScreen(
    authUiState: AuthUiState,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onTogglePasswordVisibility: () -> Unit,
    onSignIn: () -> Unit
) {
    AuthGlassCard {
        AuthFormTitle("Welcome Back", "Sign in with your verified email address.")
        AuthField(authUiState.email, onEmailChange, "Email", KeyboardType.Email)
        // Passing onTogglePasswordVisibility is what gives this field its eye icon. Without it,
        // AuthField draws no trailing icon at all.
        AuthField(
            authUiState.password, onPasswordChange, "Password", KeyboardType.Password,
            passwordVisible = authUiState.passwordVisible,
            onToggleVisibility = onTogglePasswordVisibility
        )
        // The message sits directly above the button, so a refusal from a submit appears next to
        // the control that caused it.
        AuthMessage(authUiState)
        AuthSubmitButton("Sign In", authUiState, onSignIn)
    }
}

@Composable
fun CreateAccountScreen(
    authUiState: AuthUiState,
    onFullNameChange: (String) -> Unit,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onConfirmPasswordChange: (String) -> Unit,
    onTogglePasswordVisibility: () -> Unit,
    onTermsAcceptedChange: (Boolean) -> Unit,
    onCreateAccount: () -> Unit
) {
    AuthGlassCard {
        AuthFormTitle("Create Your Account", "A verification link is sent to your email before first sign in.")
        // The name field uses the default passwordVisible of true, so it is never masked.
        AuthField(authUiState.fullName, onFullNameChange, "Full name", KeyboardType.Text)
        AuthField(authUiState.email, onEmailChange, "Email", KeyboardType.Email)
        AuthField(
            authUiState.password, onPasswordChange, "Password", KeyboardType.Password,
            passwordVisible = authUiState.passwordVisible,
            onToggleVisibility = onTogglePasswordVisibility
        )
        // The confirm field follows the same visibility as the password field above it.
        AuthField(
            authUiState.confirmPassword, onConfirmPasswordChange, "Confirm password", KeyboardType.Password,
            passwordVisible = authUiState.passwordVisible
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // AuthJobsTest reaches this box with onNode(isToggleable()). A second toggleable node
            // on this form would make that lookup ambiguous.
            Checkbox(checked = authUiState.acceptedTerms, onCheckedChange = onTermsAcceptedChange)
            Text("I accept the Terms & Conditions", color = Color.White.copy(alpha = 0.78f))
        }
        AuthMessage(authUiState)
        AuthSubmitButton("Create Account", authUiState, onCreateAccount)
    }
}

@Composable
fun ForgotPasswordScreen(
    authUiState: AuthUiState,
    onEmailChange: (String) -> Unit,
    onSendPasswordReset: () -> Unit,
    onBackToLogin: () -> Unit
) {
    AuthGlassCard {
        AuthFormTitle("Reset Password", "Enter your account email and we will send you a reset link.")
        AuthField(authUiState.email, onEmailChange, "Email", KeyboardType.Email)
        AuthMessage(authUiState)
        AuthSubmitButton("Send Reset Link", authUiState, onSendPasswordReset)
        // Back is a plain TextButton with no enabled flag, so it stays usable while a submit is
        // loading.
        TextButton(onClick = onBackToLogin, modifier = Modifier.fillMaxWidth()) {
            Text("Back")
        }
    }
}

/**
 * Shown on its own, outside AuthenticationScreen. Its actions need no input, so they are held
 * back only while a request runs, not by submitEnabled.
 */
@Composable
fun VerificationScreen(
    authUiState: AuthUiState,
    onCheckVerification: () -> Unit,
    onResendVerification: () -> Unit,
    onBack: () -> Unit
) {
    // Loading is the only state that blocks the buttons below. Error and other states leave them
    // tappable, so a refused check can be retried at once.
    val idle = authUiState.authState != AuthState.Loading
    // A session restored at start-up has no profile in the state yet, so the typed email is used.
    val email = authUiState.userProfile?.email?.ifBlank { null } ?: authUiState.email
    // The verification card scrolls on its own and uses the same 18 dp sides and 54 dp top padding
    // as the list pages.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(start = 18.dp, top = 54.dp, end = 18.dp, bottom = 24.dp)
    ) {
        AuthGlassCard {
            Icon(
                imageVector = Icons.Default.MarkEmailRead,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(44.dp)
            )
            // For example, a profile email of "" falls back to the typed email. If that is blank
            // too, the sentence reads "sent to your email address".
            AuthFormTitle(
                "Verify Your Email",
                "Open the verification link sent to ${email.ifBlank { "your email address" }}, then come back here."
            )
            AuthMessage(authUiState)
            Button(
                onClick = onCheckVerification,
                enabled = idle,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(50),
                contentPadding = PaddingValues(vertical = 14.dp)
            ) {
                Text("I've Verified", fontWeight = FontWeight.Bold)
            }
            OutlinedButton(
                onClick = onResendVerification,
                enabled = idle,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(50)
            ) {
                Text("Resend Email")
            }
            // Back is never disabled, so the user can leave even while a check is running.
            TextButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
                Text("Back")
            }
        }
    }
}

@Composable
private fun AuthFormTitle(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = title,
            color = Color.White,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
        Text(text = subtitle, color = Color.White.copy(alpha = 0.66f))
    }
}

/**
 * A password field hides its text unless passwordVisible; it shows the eye toggle only when
 * onToggleVisibility is given.
 */
@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType,
    passwordVisible: Boolean = true,
    onToggleVisibility: (() -> Unit)? = null
) {
    // A field with the default passwordVisible of true shows plain text. The confirm-password
    // field on the create-account form gets the shared visibility flag but no toggle, so it
    // follows the password field's eye without an icon of its own.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = onToggleVisibility?.let { toggle ->
            {
                // The icon shows the action a tap will take: VisibilityOff while the text is
                // shown, Visibility while it is hidden.
                IconButton(onClick = toggle) {
                    Icon(
                        imageVector = if (passwordVisible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                        contentDescription = if (passwordVisible) "Hide password" else "Show password"
                    )
                }
            }
        },
        shape = RoundedCornerShape(24.dp)
    )
}

@Composable
private fun AuthMessage(authUiState: AuthUiState) {
    // Messages that are empty or only whitespace take no space at all, so a form with nothing to
    // say has no gap above its button.
    if (authUiState.message.isNotBlank()) {
        Text(
            text = authUiState.message,
            color = if (authUiState.authState is AuthState.Error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
        )
    }
}

@Composable
private fun AuthSubmitButton(text: String, authUiState: AuthUiState, onClick: () -> Unit) {
    // For example, filled fields with authState Loading give a disabled button, and so do empty
    // fields with authState LoggedOut. Only submitEnabled true with any non-Loading state enables
    // it.
    Button(
        onClick = onClick,
        enabled = authUiState.submitEnabled && authUiState.authState != AuthState.Loading,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(50),
        contentPadding = PaddingValues(vertical = 14.dp)
    ) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}
