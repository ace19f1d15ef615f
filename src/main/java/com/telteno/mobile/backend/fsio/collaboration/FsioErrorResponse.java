package com.telteno.mobile.backend.fsio.collaboration;

import com.telteno.mobile.backend.fsio.FsioFailureResponse;

/**
 * A call on group spaces; a refusal carries its server error like every file service call.
 */
public abstract class FsioErrorResponse extends FsioFailureResponse {
}
