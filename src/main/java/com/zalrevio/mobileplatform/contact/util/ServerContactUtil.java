package com.zalrevio.mobileplatform.contact.util;

public class ServerContactUtil {
}
