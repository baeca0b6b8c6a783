package com.zalrevio.mobileplatform.contact.entity;

public interface TypeContact {
}
