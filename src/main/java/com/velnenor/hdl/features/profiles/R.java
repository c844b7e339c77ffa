package com.velnenor.hdl.features.profiles;

public final class R {}
