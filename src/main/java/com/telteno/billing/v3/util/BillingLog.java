package com.telteno.billing.v3.util;

public class BillingLog {
}
