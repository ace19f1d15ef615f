package com.telteno.mobile.sync.util;

public interface Pauseable {
}
