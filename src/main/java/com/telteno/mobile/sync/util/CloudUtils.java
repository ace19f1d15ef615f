package com.telteno.mobile.sync.util;

public class CloudUtils {
}
