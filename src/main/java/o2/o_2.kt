package o2

// The device session; f is the device uuid.
class o_2(val f: String?)
