package com.zalrevio.mobileplatform.contact.entity;

public class PhoneContact {
}
