/*
 * Holds the outcome of a fulfilment as a nullable message. A success carries null, and a failure
 * carries either the caller's own text or a localised string chosen from a numeric code. Instances
 * can only be built through the companion factories, because the constructor is private.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.utils

import android.content.Context

import com.talmetix.biblosReader.R

class FulfillmentResult private constructor(val message: String?) {
      companion object{

          /**
           * Codes 1002 and 1004 share one string. Any code not listed, including zero or a
           * negative value, yields reason_unknown.
           */
          private fun parseCode(context: Context, reason: Int): String {
              return when (reason) {
                  2 -> {
                      context.getString(R.string.reason_waitng_for_network)
                  }
                  1002, 1004 -> {
                      context.getString(R.string.reason_data_error)
                  }
                  1005 -> {
                      context.getString(R.string.reason_waitng_for_account)
                  }
                  else -> {
                      context.getString(R.string.reason_unknown)
                  }
              }
          }

          fun failure(applicationContext: Context, errorCode: Int): FulfillmentResult{
                return FulfillmentResult(parseCode(applicationContext, errorCode))
          }

          fun failure(errorMessage: String): FulfillmentResult{
              return FulfillmentResult(errorMessage)
          }

          fun success(): FulfillmentResult{
              return FulfillmentResult(null)
          }
      }
}
