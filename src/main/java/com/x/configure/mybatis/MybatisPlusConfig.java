/*
 * Registers MyBatis-Plus beans for logical-delete SQL injection and pagination, plus an SQL timing
 * interceptor. The timing interceptor exists only in the listed profiles and only when
 * mybatis-plus.performance is true. Annotation-driven transactions are enabled.
 */
package com.x.configure.mybatis;

import com.baomidou.mybatisplus.core.injector.ISqlInjector;
import com.baomidou.mybatisplus.extension.injector.LogicSqlInjector;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.baomidou.mybatisplus.extension.plugins.PerformanceInterceptor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * MybatisPlus 配置
 */
@Configuration
// 注解式事务
@EnableTransactionManagement
public class MybatisPlusConfig {
    /**
     * Defaults to false when the property is absent and is read only by the timing interceptor.
     */
    @Value("${mybatis-plus.format:false}")
    private Boolean format;
    /**
     * Defaults to 5000 and is passed as the interceptor's maximum execution time.
     */
    @Value("${mybatis-plus.maxTime:5000}")
    private Long maxTime;


    /**
     * SQL执行效率插件（dev,test,test1,test2环境生效，并且mybatis-plus.performance=true）
     */
    @Bean
    @ConditionalOnProperty(name = "mybatis-plus.performance", havingValue = "true")
    @Profile({"dev", "test", "test1", "test2"})
    public PerformanceInterceptor performanceInterceptor() {
        PerformanceInterceptor pi = new PerformanceInterceptor();
        //是否格式化输出SQL
        pi.setFormat(format);
        //执行最大时间限制
        pi.setMaxTime(maxTime);
        return pi;
    }

    /**
     * 逻辑删除
     */
    @Bean
    public ISqlInjector sqlInjector() {
        // Makes the injected CRUD statements use the entity's logical delete field instead of
        // physically deleting rows.
        return new LogicSqlInjector();
    }

    @Bean
    public PaginationInterceptor paginationInterceptor(){
        return new PaginationInterceptor();
    }


}
