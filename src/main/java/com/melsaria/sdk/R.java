package com.melsaria.sdk;

public final class R {
}
