package com.hpplay.sdk.sink.proxy;

/**
 * Builder of AirPlay responses; ModuleLoader only constructs one.
 */
public class AirPlayResponseBuilder {
}
