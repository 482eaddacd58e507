// Stand-in for Facebook Login's FacebookException: not the real SDK. The error type of FacebookCallback.
package com.facebook;

public class FacebookException extends RuntimeException {
}
