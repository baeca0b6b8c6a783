package com.zalrevio.mobileplatform.quick.entity;

public abstract class AbstractDataProvider {
}
