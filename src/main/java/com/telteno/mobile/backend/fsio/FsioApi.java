package com.telteno.mobile.backend.fsio;

public class FsioApi {
}
