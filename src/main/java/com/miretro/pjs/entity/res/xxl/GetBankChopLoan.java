package com.miretro.pjs.entity.res.xxl;

import com.miretro.pjs.entity.net.RecordList;

/**
 * 银行贷款实体类
 */
public class GetBankChopLoan extends RecordList<Loan>{
	
}
