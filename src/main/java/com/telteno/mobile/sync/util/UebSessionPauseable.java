package com.telteno.mobile.sync.util;

public interface UebSessionPauseable extends Pauseable {
}
