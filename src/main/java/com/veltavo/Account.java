package com.veltavo;

/**
 * The account of the person using the app. The app's account factory makes one when the services
 * first need it.
 */
public class Account {
}
