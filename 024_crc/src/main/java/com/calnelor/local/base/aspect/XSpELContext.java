package com.calnelor.local.base.aspect;

import com.calnelor.local.base.util.SpringUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.context.expression.MethodBasedEvaluationContext;
import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.expression.EvaluationException;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;

/**
 * 切面里求注解上的 SpEL 模板(#{...}), 可用: 根对象/#this 与 #target 为目标 bean, #p0/#a0/参数名,
 * 方法返回后的 #result; 先替换 ${...} 配置占位符.
 */
public class XSpELContext {

    private static final Logger log = LoggerFactory.getLogger(XSpELContext.class);

    private static final ExpressionParser PARSER = new SpelExpressionParser();

    private static final DefaultParameterNameDiscoverer NAME_DISCOVERER = new DefaultParameterNameDiscoverer();

    private final MethodBasedEvaluationContext context;

    public XSpELContext(ProceedingJoinPoint pjp) {
        this.context = new MethodBasedEvaluationContext(pjp.getTarget(),
                ((MethodSignature) pjp.getSignature()).getMethod(), pjp.getArgs(), NAME_DISCOVERER);
        this.context.setVariable("target", pjp.getTarget());
    }

    public void setResult(Object result) {
        context.setVariable("result", result);
    }

    /**
     * 求值失败(如中间属性为 null)时记日志, 返回 null
     */
    public <T> T getValue(String spel, Class<T> type) {
        if (SpringUtils.getContext() != null) {
            spel = SpringUtils.getContext().getEnvironment().resolvePlaceholders(spel);
        }
        try {
            return PARSER.parseExpression(spel, ParserContext.TEMPLATE_EXPRESSION).getValue(context, type);
        } catch (EvaluationException e) {
            log.warn("SpEL({}) failure - {}", spel, e.getMessage());
            return null;
        }
    }
}
