// Stand-in replacement of the app's server: the plainest working app update it serves when a test
// offers an update (an APK with only a manifest, no code, signed with a throwaway key).
package jxcserver;

import java.util.Base64;

final class PlainApk {
    static final byte[] BYTES = Base64.getDecoder().decode(
            "UEsDBBQACAgIAEh+kF0AAAAAAAAAAAAAAAAUAAAATUVUQS1JTkYvTUFOSUZFU1QuTUbzTczLTEstLtENSy0qzszPs1Iw1DPg"
            + "5XIuSk0sSU3RdaoECpjrGegZmipouKQmZSbmafJy8XL5JeamWik45qUU5Wem+ELN0KvIzeHlCvZw1DUyNdN1yUwHilkpGAWb"
            + "G7lGFgRVhORWGock6RdUJZcGlUZEZHmkuJT7ufuFVUX4lgcUu2SFR9qCjAYAUEsHCKQBXaCLAAAAkgAAAFBLAwQUAAgICABI"
            + "fpBdAAAAAAAAAAAAAAAADQAAAE1FVEEtSU5GL0suU0Z1zs1PgzAABfA7Cf9Dj5qlyKebJB7agSJuZg4Ux63QQmr4WilZ5a+X"
            + "mHgx8fbyDr/3El53RE6CwXcmRt53PrAMU9e2ghHJKMRfS7E2TMPywFXACk66a11LIgRt7xYGvGajhHvS8WoJPljTZ/M1occe"
            + "I0IVsbZDLAPlYnTIiqoZqgiLUDluuavG+3+ZJfAOIikFLybJRh9cbuYTiePUJs3Ju8ucJp3T/UdEyjq18mKna0Cpx2KVD4d0"
            + "0z4tsq69kJb5AHVU9Jz+yoZqm7+zy+lpnvo3Nww/V3Y5NzU36yjDR4dUZzuhQgl82eQTf0jO6If+BlBLBwj2YAu+8gAAADQB"
            + "AABQSwMEFAAICAgASH6QXQAAAAAAAAAAAAAAAA0AAABNRVRBLUlORi9LLkVDM2himsTGqdXm0fadl5GdaUETU7NBE1M9EyOj"
            + "Ib8BLxtnQpsHYyozCxMjK4MBN0Ih44ImRguDJkYTg8bbC5iZGJmYOKR2ByxlUkjdasDFxgFUds6WhZnJgM+QB8hnDmVhFmbO"
            + "qkg2UBDnNTIzNDI0MzQ1NTA0i5LgNzIwNTEwNTCGCmDoiDQQZmMHm8fECDWYmZGd2YmB5UWW5JdnzU2ZTHaRLD89lJRlDgYc"
            + "sVxzdbHzaQtX/Xnmcjf2OD12Pv7eXi1Tmb3v4lKOeDk7+Ut71dNTk7hNPxwx/rFY0UDeQBZolSwfixiLyHvF/2sSyzLvzlLh"
            + "Pjg93ob/1SaFg8h+YfZgMHBlUtBbNjVyw4+V3PPc8xheGi/cfGrN7WhNfvkYhn2asqe7HC8zKTJ02Qv6tc6brnpubefuY3Gm"
            + "Jx+cYXO81D65PeixrIVKqbGQYROjHDDspICBbCCF7mGkgEQN/gWNUw0k4DHAyWyIHB0GMggZVkN+lFA2jzLQQsiaGMoaSKMZ"
            + "vRA5yvQRalkMlVgUNO8+tT4ZGfjptyjTrni+DZfrfkruaphuN13kfKVo46XQHchhxOJm4MKkIOD8ftFSZ4v2WecObtf+dEDE"
            + "UfFiR1Rl1aqt12s3Fc1acZBJgZf3hxzf1yM/bvNzCTQWH5jQNcWq66x+/TcTWfnU9QmxWwBQSwcIcEm6QgACAACWAgAAUEsD"
            + "BBQACAgIAAAAIQAAAAAAAAAAAAAAAAATAAAAQW5kcm9pZE1hbmlmZXN0LnhtbJVTu1LCQBQ9m4hECQiOhQ9sLC2IOhZiqb2N"
            + "MxRWIg9BIWYSdCytrfwCC7/Awi+x5hMs7fXsZWNi0BndnZO9e+7r7LLYcDC2AYUqAguoIBmnKXuV2CVOiAfiiXghXAWUiQ2i"
            + "QdwTj8QrMSbeiHeigBt0ECJCH1fwcchvm8y05whNDMVTQYvMEAE9AzLHzLhE41s0sPKHqLib/1U7jx7tKKUjz71POyTT5wps"
            + "MmbEGWAfHmfETj3GDiWzlomvGR0e+YAKPHo6jPOm6kK6BeRbjGviXPovkxlwN0KXkSErHeBaztT+5TT/yUlu1RH9Pvmu6BtJ"
            + "nYn2msQMcMavxu0Pp7wg22KOjTp3dVqz2MYW7QkACzvCF+QmtMI+M7TK+DcD7pTDFwesWUpViTCnVES4UAqqTEX6TQIfHDnp"
            + "wbrkn1O8HgXaS5x5c6+zZtU+h0/TMpzOKcrpYRfjeqm4dcPxr4CSiSslfriGcw03x3Vhwkmu5uYzuVrvXqqPHmWjV6X0ziR9"
            + "FjVnm/Nn82LezpxfZfj4vj4BUEsHCF8fxHWUAQAA3AMAAFBLAQIUABQACAgIAEh+kF2kAV2giwAAAJIAAAAUAAAAAAAAAAAA"
            + "AAAAAAAAAABNRVRBLUlORi9NQU5JRkVTVC5NRlBLAQIUABQACAgIAEh+kF32YAu+8gAAADQBAAANAAAAAAAAAAAAAAAAAM0A"
            + "AABNRVRBLUlORi9LLlNGUEsBAhQAFAAICAgASH6QXXBJukIAAgAAlgIAAA0AAAAAAAAAAAAAAAAA+gEAAE1FVEEtSU5GL0su"
            + "RUNQSwECFAMUAAgICAAAACEAXx/EdZQBAADcAwAAEwAAAAAAAAAAAAAAtoE1BAAAQW5kcm9pZE1hbmlmZXN0LnhtbFBLBQYA"
            + "AAAABAAEAPkAAAAKBgAAAAA=");

    private PlainApk() {
    }
}
