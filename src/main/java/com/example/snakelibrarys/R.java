package com.example.snakelibrarys;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
}
