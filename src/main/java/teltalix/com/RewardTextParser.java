/*
 * Classifies marked-up activity text by the value found between a "$"-prefixed label and a closing
 * "$". parseTimeUnit reports a minute unit as 1 or an hour unit as 2 when the value before the
 * unit is numeric. isRewardText and isDeductionText return 1 for a numeric reward or deduction
 * amount. Every method returns 0 when nothing matches.
 */
package teltalix.com;

import app.text.StringUtils;

import hsh.Java.jb.ParseUtil;

//活动奖励文本解析器

public class RewardTextParser
{

	//解析时间
	public static int parseTimeUnit(String text,String subText)
	{
		String result = "";
		text = StringUtils.substringBetween(text,"$"+subText,"$",0);
		// Values shorter than two characters cannot hold a unit such as 分钟, so they score 0.
		if(text.length()<2)
		{
			return 0;
		}
		result = ParseUtil.rightSubstring(text,2);//提取时间单位用于判断
		if(ParseUtil.equalsMaybeIgnoreCase("分钟",result,false))
		{
			result = StringUtils.substringBefore(text,"分钟",1,false);
			if(StringUtils.isNumeric(result))
			{
				return 1;
			}
		}
		else if(ParseUtil.equalsMaybeIgnoreCase("时",ParseUtil.rightSubstring(text,1),false))
		{
			result = StringUtils.substringBefore(text,"时",1,false);
			if(StringUtils.isNumeric(result))
			{
				return 2;
			}
		}

		return 0;
	}


	//判断是否属于奖励文本
	public static int isRewardText(String text)
	{
		text = StringUtils.substringBetween(text,"$奖励","$",0);
		if(StringUtils.isNumeric(text))
		{
			return 1;
		}
		return 0;
	}

	//判断是否属于扣除文本
	public static int isDeductionText(String text)
	{
		text = StringUtils.substringBetween(text,"$扣除","$",0);
		if(StringUtils.isNumeric(text))
		{
			return 1;
		}
		return 0;
	}

}
