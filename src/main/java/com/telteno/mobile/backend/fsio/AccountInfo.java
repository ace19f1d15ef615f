package com.telteno.mobile.backend.fsio;

public class AccountInfo {
}
