/*
 * Maps SyncState values to small case numbers by ordinal: COMPLETED 1, FAILED 2, DOWNLOADING_FILES
 * 3, UPLOADING_FILES 4, and 0 for every other state, since int arrays start zeroed.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.state.SyncState;

final class SyncStatusSwitchMap {

  static final int syncStateOrdinals[];

  static {
    syncStateOrdinals = new int[SyncState.values().length];
    // Each NoSuchFieldError is swallowed, so a missing constant leaves its slot at 0 and the rest
    // still load.
    try {
      syncStateOrdinals[SyncState.COMPLETED.ordinal()] = 1;
    }
    catch (NoSuchFieldError nosuchfielderror) { }
    try {
      syncStateOrdinals[SyncState.FAILED.ordinal()] = 2;
    }
    catch (NoSuchFieldError nosuchfielderror1) { }
    try {
      syncStateOrdinals[SyncState.DOWNLOADING_FILES.ordinal()] = 3;
    }
    catch (NoSuchFieldError nosuchfielderror2) { }
    try {
      syncStateOrdinals[SyncState.UPLOADING_FILES.ordinal()] = 4;
    }
    catch (NoSuchFieldError nosuchfielderror3) { }
  }
}
