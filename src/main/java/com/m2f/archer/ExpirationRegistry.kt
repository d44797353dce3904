/*
 * Plain value holding one expiration entry, looked up by key and hash.
 */
package com.m2f.archer

public data class ExpirationRegistry(
  public val key: String,
  public val hash: Long,
  public val name: String,
  public val instant: String,
  public val whenCreated: String,
)
