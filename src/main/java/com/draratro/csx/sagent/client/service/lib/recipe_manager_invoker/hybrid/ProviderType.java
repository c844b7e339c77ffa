/*
 * Identifies which recipe service produced a result: local client or remote server.
 */
package com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.hybrid;

enum ProviderType {
    CLIENT_SIDE,
    REMOTO_SERVER,
}
