package com.telteno.mobile.backend.fsio;

public class CloudModels {

    public static class CloudSource implements java.io.Serializable {
    }
}
