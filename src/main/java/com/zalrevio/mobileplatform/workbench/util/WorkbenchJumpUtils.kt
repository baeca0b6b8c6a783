package com.zalrevio.mobileplatform.workbench.util

object WorkbenchJumpUtils {
}
