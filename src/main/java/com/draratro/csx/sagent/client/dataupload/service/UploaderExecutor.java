/*
 * Empty abstract base type, with no members or behavior of its own.
 */
package com.draratro.csx.sagent.client.dataupload.service;

public abstract class UploaderExecutor {
}
