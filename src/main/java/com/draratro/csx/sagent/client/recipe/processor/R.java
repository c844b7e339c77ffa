package com.draratro.csx.sagent.client.recipe.processor;

public final class R {
}
