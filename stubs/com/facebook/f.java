// Stand-in for the Facebook Android SDK: the result callback (FacebookCallback) of login and
// share; a(result) on success, a() on cancel, a(error) on error.
package com.facebook;

public interface f<T> {

    void a(T result);

    void a();

    void a(i error);
}
