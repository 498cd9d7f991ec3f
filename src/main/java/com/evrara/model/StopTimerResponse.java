package com.evrara.model;

import com.evrara.models.BaseResponse;

/**
 * Reply to sending a manual attendance (start and end time) for approval.
 */
public class StopTimerResponse extends BaseResponse {
}
