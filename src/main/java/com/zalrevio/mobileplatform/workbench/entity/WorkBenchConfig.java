package com.zalrevio.mobileplatform.workbench.entity;

/**
 * The workbench's app configuration.
 */
public class WorkBenchConfig {
}
