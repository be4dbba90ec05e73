/*
 * NoticeService that just writes each message to this class's info log and sends it nowhere else.
 */
package com.github.drarerel.spring.web.starter.notice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultNoticeService implements NoticeService {

    private static final Logger logger = LoggerFactory.getLogger(DefaultNoticeService.class);

    @Override
    public void notice(String message) {
        logger.info(message);
    }
}
