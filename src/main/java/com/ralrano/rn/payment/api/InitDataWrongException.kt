/*
 * Exception for faulty initialisation data, carrying a fixed Chinese message.
 */
package com.ralrano.rn.payment.api

class InitDataWrongException : Exception("初始化数据有问题")
