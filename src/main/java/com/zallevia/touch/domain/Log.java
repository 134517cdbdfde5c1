/*
 * Log record type whose two constructors pass straight to LogDTO: an empty one, and one taking
 * date, level, message, thread and exception.
 */
package com.zallevia.touch.domain;

import com.zallevia.touch.dto.LogDTO;
import com.zallevia.touch.dto.LogExceptionDTO;

public class Log extends LogDTO {

    public Log() {
        super();
    }



    public Log(long date, LogLevel level, String message, String thread,
            LogExceptionDTO logException) {
        super(date, level, message, thread, logException);
    }
}
