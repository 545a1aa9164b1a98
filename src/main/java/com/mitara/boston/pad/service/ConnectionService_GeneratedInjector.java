/*
 * Declares the hook through which a ConnectionService receives its injected fields.
 */
package com.mitara.boston.pad.service;

public interface ConnectionService_GeneratedInjector {
  void injectConnectionService(ConnectionService connectionService);
}
