/*
 * Turns exceptions escaping Spring controllers into Result bodies. Each handler first logs the
 * stack text from ErrorUtils. A BusinessException keeps its own code and message.
 * IllegalAccessException and any other exception get a fixed server-error message, so internal
 * details are not returned.
 */
package com.calnelor.apollo.janus.standalone.exceptionHandler;

import com.calnelor.apollo.janus.standalone.entity.Result;
import com.calnelor.apollo.janus.standalone.exception.BusinessException;
import com.calnelor.apollo.janus.standalone.utils.ErrorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class CustomExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(CustomExceptionHandler.class);

    /**
     * 业务处理错误展示
     */
    @ExceptionHandler(BusinessException.class)
    public Result convertBusinessExceptionMsg(BusinessException exception) {
        log.error(ErrorUtils.getStackMsg(exception));
        // The exception's code and message reach the client unchanged, so they must be fit to
        // show.
        return new Result(exception.getCode(), exception.getMessage());
    }

    /**
     * 访问权限异常错误展示
     */
    @ExceptionHandler(IllegalAccessException.class)
    public Result convertIllegalAccessError(IllegalAccessException exception) {
        log.error(ErrorUtils.getStackMsg(exception));
        return Result.serverError("IllegalAccessException error");
    }

    /**
     * 统一异常处理
     */
    @ExceptionHandler(value = Exception.class)
    public Result convertExceptionMsg(Exception exception){
        log.error(ErrorUtils.getStackMsg(exception));
        // Spring chooses the most specific matching handler, so this catch-all receives only
        // exceptions the two handlers above do not match.
        return Result.serverError("Exception error");
    }
}
