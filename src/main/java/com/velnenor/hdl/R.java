package com.velnenor.hdl;

public final class R
{
}
