// Stand-in for com.google.firebase.auth.GetTokenResult (firebase-auth, not served here).
package com.google.firebase.auth;

public class GetTokenResult {
}
