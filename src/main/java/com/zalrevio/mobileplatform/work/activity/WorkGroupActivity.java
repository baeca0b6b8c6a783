package com.zalrevio.mobileplatform.work.activity;

public class WorkGroupActivity {
}
