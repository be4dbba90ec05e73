package com.github.drarerel.spring.web.starter.notice;

/**
 * Single-method hook that the request listener calls to report failed or slow requests.
 */
public interface NoticeService {

	void notice(String message);

}
