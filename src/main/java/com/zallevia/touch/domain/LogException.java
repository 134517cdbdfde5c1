/*
 * Wraps LogExceptionDTO; the Throwable constructor hands the throwable unchanged to the DTO
 * constructor.
 */
package com.zallevia.touch.domain;

import com.zallevia.touch.dto.LogExceptionDTO;

public class LogException extends LogExceptionDTO {

    public LogException() {
        super();
    }

    public LogException(Throwable throwable) {
        super(throwable);
    }
}
