package com.telteno.mobile.backend.fsio;

public enum MediaType {
}
