package com.zalrevio.mobileplatform.workbench.util;

public class WorkBenchUtil {
}
