package com.calterex.gaia.library;

public final class R {
        public R() {
        }
    }
