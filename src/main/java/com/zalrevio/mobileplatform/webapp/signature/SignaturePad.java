package com.zalrevio.mobileplatform.webapp.signature;

public class SignaturePad {
}
