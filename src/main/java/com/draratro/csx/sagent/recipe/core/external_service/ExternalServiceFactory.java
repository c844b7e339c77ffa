/*
 * Class with no members; only the implicit default constructor exists.
 */
package com.draratro.csx.sagent.recipe.core.external_service;

public class ExternalServiceFactory {
}
