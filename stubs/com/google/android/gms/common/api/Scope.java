// Stand-in for the phone services' sign-in scope: the name of what a sign-in asks for.
package com.google.android.gms.common.api;

public class Scope {

    private final String name;

    public Scope(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
