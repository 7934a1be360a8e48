package com.normetro.http;

public abstract interface PackageNames
{
	public static final String HTTP_HEADERS_PACKAGE = initHttpHeadersPackage();

	private static String initHttpHeadersPackage()
	{
		char[] chars = "u0\u0003_\u001Ay-\u0003\u0014\u0000d0@\u0019\u0000b/@\u0019\u0011w;\u000B\u0003".toCharArray();
		for (int i = 0; i < chars.length; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 22;
					break;
				case 1:
					key = 95;
					break;
				case 2:
					key = 110;
					break;
				case 3:
					key = 113;
					break;
				default:
					key = 116;
					break;
			}
			chars[i] = (char) (key ^ chars[i]);
		}
		return new String(chars).intern();
	}
}
