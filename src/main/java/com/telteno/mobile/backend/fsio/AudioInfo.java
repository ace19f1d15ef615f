package com.telteno.mobile.backend.fsio;

public class AudioInfo {
}
