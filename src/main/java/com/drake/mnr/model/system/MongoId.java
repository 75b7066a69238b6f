package com.drake.mnr.model.system;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A 12-byte unique id, as a MongoDB ObjectId: 4 bytes of seconds, 5 random bytes fixed for the
 * process, then a 3-byte counter.
 */
public class MongoId
{

	private static final SecureRandom	RANDOM	= new SecureRandom();

	private static final byte[]			PROCESS	= new byte[5];

	private static final AtomicInteger	COUNTER	= new AtomicInteger(RANDOM.nextInt());

	static
	{
		RANDOM.nextBytes(PROCESS);
	}

	private final byte[]				bytes	= new byte[12];

	public MongoId()
	{
		int time = (int) (System.currentTimeMillis() / 1000);
		int count = COUNTER.getAndIncrement();
		for (int i = 0; i < 4; i++)
		{
			bytes[i] = (byte) (time >> (24 - 8 * i));
		}
		System.arraycopy(PROCESS, 0, bytes, 4, 5);
		for (int i = 0; i < 3; i++)
		{
			bytes[9 + i] = (byte) (count >> (16 - 8 * i));
		}
	}

	public String toHexString()
	{
		StringBuilder hex = new StringBuilder(24);
		for (byte b : bytes)
		{
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
