/*
 * Thin subclass of LogStackTraceElementDTO whose constructors forward either nothing or a Java
 * StackTraceElement to the DTO.
 */
package com.zallevia.touch.domain;

import com.zallevia.touch.dto.LogStackTraceElementDTO;

public class LogStackTraceElement extends LogStackTraceElementDTO {
    public LogStackTraceElement() {
        super();
    }

    public LogStackTraceElement(StackTraceElement stackTraceElement) {
        super(stackTraceElement);
    }

}
