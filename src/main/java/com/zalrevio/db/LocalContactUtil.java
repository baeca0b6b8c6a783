package com.zalrevio.db;

public class LocalContactUtil {
}
