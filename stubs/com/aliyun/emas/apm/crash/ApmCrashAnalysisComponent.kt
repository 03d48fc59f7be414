package com.aliyun.emas.apm.crash

/** Stand-in for the Aliyun APM crash component (see com.aliyun.emas.apm.Apm): only its class is named. */
class ApmCrashAnalysisComponent
