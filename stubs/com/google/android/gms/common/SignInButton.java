// Stand-in for the phone services' sign-in button: a plain button, usable in layouts.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {

    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    /** The button's size; the stand-in keeps its layout size. */
    public void setSize(int size) {
    }

    /** The scopes the sign-in asks for; the stand-in shows no difference. */
    public void setScopes(Scope[] scopes) {
    }
}
