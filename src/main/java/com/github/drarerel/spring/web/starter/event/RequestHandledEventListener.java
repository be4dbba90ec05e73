/*
 * Logs every handled Spring web request and raises a notice when the request failed or ran longer
 * than a configured limit.
 */
package com.github.drarerel.spring.web.starter.event;

import com.github.drarerel.spring.web.starter.notice.NoticeService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.web.context.support.RequestHandledEvent;

public class RequestHandledEventListener implements ApplicationListener<RequestHandledEvent> {

	private static final Logger logger = LoggerFactory.getLogger(RequestHandledEventListener.class);

	@Autowired
	private NoticeService noticeService;

	/**
	 * The limit is in milliseconds and is 5000 unless notice.processing_time_millis_max is set.
	 */
	@Value("${notice.processing_time_millis_max:5000}")
	private Long processingTimeMillisMax;

	@Override
	public void onApplicationEvent(RequestHandledEvent event) {
		// Failed requests are logged at error level with the full description and stack trace, and
		// are notified whatever their duration.
		if(event.getFailureCause() != null) {
			logger.error("{}", event.getDescription(), event.getFailureCause());
				noticeService.notice(event.getDescription());
		}else {
			logger.info("{}", event.getShortDescription());
			// The comparison is strict: with the default limit, 5001 ms triggers a notice and 5000
			// ms does not.
			if (event.getProcessingTimeMillis() > processingTimeMillisMax) {
				noticeService.notice(event.getDescription());
			}
		}
	}

}
